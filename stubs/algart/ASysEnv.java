/* Replacement for the maker's algart kernel: a system environment that creates procedures and links objects. */
package algart;

public interface ASysEnv {
    ASysProc newProcedure(String name);
    String getEnvString(String key);
    Object linkObject(String className, String url, boolean readOnly);
    Object cloneObject(Object obj);
    void dispose();
}
