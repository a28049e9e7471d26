package algart.s7;

public class S7SysEnv implements algart.ASysEnv {
}
