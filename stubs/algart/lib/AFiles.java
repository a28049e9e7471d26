package algart.lib;

public class AFiles {
}
