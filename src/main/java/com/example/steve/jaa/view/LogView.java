/*
 * Text log a screen can append to, line by line, or clear.
 */
package com.example.steve.jaa.view;

public interface LogView {
    void append(String message);

    void appendLine(String line);

    void clear();
}
