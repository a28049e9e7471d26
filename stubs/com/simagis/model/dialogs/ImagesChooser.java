package com.simagis.model.dialogs;

public class ImagesChooser {
}
