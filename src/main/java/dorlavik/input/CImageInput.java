package dorlavik.input;

public class CImageInput {
}
