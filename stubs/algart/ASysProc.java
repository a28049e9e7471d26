package algart;

public interface ASysProc {
}
