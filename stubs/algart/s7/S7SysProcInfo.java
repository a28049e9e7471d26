package algart.s7;

public class S7SysProcInfo extends algart.ASysProcInfo {
}
