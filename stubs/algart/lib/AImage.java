package algart.lib;

public class AImage {
}
