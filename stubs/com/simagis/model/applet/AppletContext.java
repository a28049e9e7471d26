package com.simagis.model.applet;

public class AppletContext {
}
