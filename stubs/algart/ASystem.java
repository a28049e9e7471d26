package algart;

public class ASystem {
}
