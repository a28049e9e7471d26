package dorlavik.frame;

public class SConf {
}
