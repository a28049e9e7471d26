package algart.lib;

public class HtmlPage {
}
