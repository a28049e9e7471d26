package dorlavik.cell;

public class Proc {
}
