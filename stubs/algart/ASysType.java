package algart;

public class ASysType {
}
