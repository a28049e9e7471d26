package tools;

public class Shell {
}
