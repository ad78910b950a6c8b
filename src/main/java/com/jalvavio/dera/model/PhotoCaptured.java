package com.jalvavio.dera.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class PhotoCaptured {
    /*
    inputfilePath -- which shows taken image from
    image          -- which holds processed image.
    outputFile     -- which contains absolute path of the processed image.

     */
    private Uri inputfilePath;
    /**
     * Keeps the decoded pixels in memory for as long as this object lives. Changing the image does
     * not update outputfile.
     */
    private Bitmap image ;
    private String outputfile;

    public Uri getInputfilePath() {
        return inputfilePath;
    }

    public void setInputfilePath(Uri inputfilePath) {
        this.inputfilePath = inputfilePath;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getOutputfile() {
        return outputfile;
    }

    public void setOutputfile(String outputfile) {
        this.outputfile = outputfile;
    }
}
