package dorlavik.cell;

public class Link {
}
