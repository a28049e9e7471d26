package com.simagis.model.applet;

public interface Applet {
}
