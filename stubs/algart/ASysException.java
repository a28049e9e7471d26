package algart;

public class ASysException extends Exception {
}
