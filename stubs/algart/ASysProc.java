/* Replacement for the maker's algart kernel: a procedure with named args and results. */
package algart;

public interface ASysProc {
    void setArg(String name, Object value);
    void setArgString(String name, String value);
    void setArgObject(String name, Object value);
    void setArgBoolean(String name, boolean value);
    void setEnvString(String key, String value);
    void exec() throws ASysException;
    Object getResObject(String name);
}
