/*
 * Carries the coefficients parsed from a save reply's result, with risk, max-edge and spin-count
 * figures kept apart for each spin direction.
 */
package com.example.steve.jaa.gson;

public class Coeffs {

    public static class DirectionCoefficients {
        public double risk = 0;

        public double maxEdge = 0;

        public int totalSpins = 0;
    }

    public float permc = 0;
    public float coeffa = 0;
    public float xyz3d = 0;
    public float res = 0;
    public DirectionCoefficients clockwise = null;
    public DirectionCoefficients antiClockwise = null;
}
