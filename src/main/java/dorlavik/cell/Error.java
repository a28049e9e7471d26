package dorlavik.cell;

public class Error {
}
