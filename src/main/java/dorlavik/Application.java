package dorlavik;

public class Application {
}
