/* Replacement for the maker's S7 kernel: describes the args and the result of a procedure of S7SysEnv. */
package algart.s7;

import algart.ASysEnv;
import algart.ASysProc;
import algart.ASysProcInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

public class S7SysProcInfo extends ASysProcInfo {
    public interface ProcArgConfigurable {
        void configure(ASysProc proc);
    }

    public S7SysProcInfo(ASysEnv env, String functionName, ProcArgConfigurable configurable) {
        Method m = S7SysEnv.findMethod(functionName);
        if (m == null) return;
        Parameter[] ps = m.getParameters();
        args = new Arg[ps.length];
        for (int i = 0; i < ps.length; i++) {
            Class t = ps[i].getType();
            boolean isBoolean = t == boolean.class;
            args[i] = new Arg(ps[i].getName(), t.getSimpleName(), "",
                isBoolean ? new Arg.Enum[] {new Arg.Enum("true", "true"), new Arg.Enum("false", "false")} : null,
                isBoolean ? "false" : t.isPrimitive() ? "0" : "", ps[i].getName(), "");
        }
        if (m.getReturnType() != void.class)
            res = new Res[] {new Res("result", m.getReturnType().getSimpleName())};
    }
}
