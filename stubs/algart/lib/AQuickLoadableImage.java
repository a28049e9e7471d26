package algart.lib;

public class AQuickLoadableImage {
}
