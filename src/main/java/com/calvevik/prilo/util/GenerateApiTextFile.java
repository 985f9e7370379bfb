/*
 * Keeps text in a file named api.txt in the app's external files directory. writeToFile creates
 * the file only when it is absent, so the first data written stays until the file is deleted and
 * later calls change nothing. readFromFile returns the file's contents line by line, each followed
 * by a newline, or an empty string when reading fails. Both methods log through Utils.displayLog
 * instead of throwing.
 */
package com.calvevik.prilo.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class GenerateApiTextFile {
    private Context context;

    public GenerateApiTextFile(Context context) {
        this.context = context;
    }

    public void writeToFile(String data) {
        try {
            File SDCardRoot = context.getExternalFilesDir(null);

            File file = new File(SDCardRoot, "api.txt");

            // An existing file is never overwritten; the write and its success log happen only on
            // first creation.
            if(!file.exists()) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);

                outputStreamWriter.write(data);
                Utils.displayLog(getClass(), "File write Created: Successful..");
                outputStreamWriter.flush();
                outputStreamWriter.close();
            }
        }
        catch (IOException e) {
            Utils.displayLog(getClass(), "File write failed: " + e.toString());
        }
    }

    public String readFromFile() {
        String ret = "";
        try {
            File SDCardRoot = context.getExternalFilesDir(null);
            File file = new File(SDCardRoot, "api.txt");

            FileInputStream inputStream = new FileInputStream(file);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            // Each line gets a trailing newline, so a file holding "abc" with no final newline
            // reads back as "abc\n".
            while ( (receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString).append("\n");
            }

            ret = stringBuilder.toString();
            bufferedReader.close();
        }
        catch (Exception e) {
            Utils.displayLog(getClass(), "read file error: " + e.toString());
        }

        // Logged even when the read failed, in which case the logged value is empty.
        Utils.displayLog(getClass(), "url from file: " + ret);

        return ret;
    }
}
