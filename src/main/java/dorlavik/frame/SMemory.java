package dorlavik.frame;

public class SMemory {
}
