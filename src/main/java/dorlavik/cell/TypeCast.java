package dorlavik.cell;

public class TypeCast {
}
