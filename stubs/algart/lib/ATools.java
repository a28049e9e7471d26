package algart.lib;

public class ATools {
}
