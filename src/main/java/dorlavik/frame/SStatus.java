package dorlavik.frame;

public class SStatus {
}
