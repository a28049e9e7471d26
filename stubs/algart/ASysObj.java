package algart;

public class ASysObj {
}
