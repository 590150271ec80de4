/*
 * Picks an index from a vector of percentage weights by drawing a number from 0 to 99 and walking
 * the running sums.
 */
package ru.talvalor.random;

import java.util.Random;

public class RandomCalculator {

    protected Random random = new Random();

    public int nextIndex( int pVector[] ) {

        // The result is not used, so a vector that does not sum to 100 still proceeds.
        checkSum( pVector );

        // Example: for {20, 50, 30}, r of 0–19 gives 0, 20–69 gives 1 and 70–99 gives 2. If the
        // weights sum below 100, a draw at or past that sum returns -1.
        int r = random.nextInt(100);

        int s = 0;
        for( int i = 0; i < pVector.length; i++ ) {
            s += pVector[i];
            if( r < s ) {
                return i;
            }
        }

        return -1;
    }

    private int randomNextIndex( int pVector[] ) {

        return -1;
    }

    public boolean checkSum( int[] pVector ) {
        int sum = 0;
        for( int i = 0; i < pVector.length; i++ ) {
            sum += pVector[i];
        }
        return sum == 100;
    }

}
