package algart;

public class ASysProcInfo {
}
