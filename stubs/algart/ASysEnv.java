package algart;

public interface ASysEnv {
}
