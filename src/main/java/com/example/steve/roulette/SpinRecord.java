package com.example.steve.roulette;

/**
 * The fields of one spin as SpinController records them and sends them with save.
 */
public class SpinRecord {
    public int direction = 0;
    public int startNumber = 0;
    public int newSession = 0;
    public int scatterReference = 0;
    public int winningNumber = 0;
    public int timing1 = 0;
    public int timing2 = 0;
    public int diamond = 0;
}
