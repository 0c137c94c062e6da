/*
 * Builds a fixed list of (value, integer) pairs that depends on the unit passed in: unit 1 gets
 * one table and every other unit gets another. The values ascend strictly in both tables. The list
 * is filled once in the constructor, and no other code in the class changes it.
 */
package app.map.gesture;

import android.util.Pair;

import java.util.ArrayList;

public final class ScaleLevelList extends ArrayList<Pair<Float, Integer>> {

    public ScaleLevelList(int unit) {
        // Any unit except 1, including 0 and negative values, gets these 27 entries. The integer
        // is 2 everywhere except beside 300, 3000, 30000, 300000 and 600000, where it is 3.
        if (unit != 1) {
            this.add(new Pair<Float, Integer>(1.0F, 2));
            this.add(new Pair<Float, Integer>(2.0F, 2));
            this.add(new Pair<Float, Integer>(4.0F, 2));
            this.add(new Pair<Float, Integer>(10.0F, 2));
            this.add(new Pair<Float, Integer>(20.0F, 2));
            this.add(new Pair<Float, Integer>(50.0F, 2));
            this.add(new Pair<Float, Integer>(75.0F, 2));
            this.add(new Pair<Float, Integer>(100.0F, 2));
            this.add(new Pair<Float, Integer>(150.0F, 2));
            this.add(new Pair<Float, Integer>(200.0F, 2));
            this.add(new Pair<Float, Integer>(300.0F, 3));
            this.add(new Pair<Float, Integer>(500.0F, 2));
            this.add(new Pair<Float, Integer>(1000.0F, 2));
            this.add(new Pair<Float, Integer>(1500.0F, 2));
            this.add(new Pair<Float, Integer>(3000.0F, 3));
            this.add(new Pair<Float, Integer>(5000.0F, 2));
            this.add(new Pair<Float, Integer>(10000.0F, 2));
            this.add(new Pair<Float, Integer>(20000.0F, 2));
            this.add(new Pair<Float, Integer>(30000.0F, 3));
            this.add(new Pair<Float, Integer>(50000.0F, 2));
            this.add(new Pair<Float, Integer>(100000.0F, 2));
            this.add(new Pair<Float, Integer>(200000.0F, 2));
            this.add(new Pair<Float, Integer>(300000.0F, 3));
            this.add(new Pair<Float, Integer>(400000.0F, 2));
            this.add(new Pair<Float, Integer>(500000.0F, 2));
            this.add(new Pair<Float, Integer>(600000.0F, 3));
            this.add(new Pair<Float, Integer>(800000.0F, 2));
        } else {
            // Unit 1 gets 22 entries, each a whole multiple of 18.52: for example, 463 = 25 ×
            // 18.52 and 1852 = 100 × 18.52. The integer is 3 beside 5556, 27780 and 55560, and 2
            // elsewhere.
            this.add(new Pair<Float, Integer>(18.52F, 2));
            this.add(new Pair<Float, Integer>(37.04F, 2));
            this.add(new Pair<Float, Integer>(92.6F, 2));
            this.add(new Pair<Float, Integer>(185.2F, 2));
            this.add(new Pair<Float, Integer>(463.0F, 2));
            this.add(new Pair<Float, Integer>(926.0F, 2));
            this.add(new Pair<Float, Integer>(1852.0F, 2));
            this.add(new Pair<Float, Integer>(3704.0F, 2));
            this.add(new Pair<Float, Integer>(5556.0F, 3));
            this.add(new Pair<Float, Integer>(7408.0F, 2));
            this.add(new Pair<Float, Integer>(14816.0F, 2));
            this.add(new Pair<Float, Integer>(22224.0F, 2));
            this.add(new Pair<Float, Integer>(27780.0F, 3));
            this.add(new Pair<Float, Integer>(37040.0F, 2));
            this.add(new Pair<Float, Integer>(55560.0F, 3));
            this.add(new Pair<Float, Integer>(74080.0F, 2));
            this.add(new Pair<Float, Integer>(148160.0F, 2));
            this.add(new Pair<Float, Integer>(222240.0F, 2));
            this.add(new Pair<Float, Integer>(370400.0F, 2));
            this.add(new Pair<Float, Integer>(555600.0F, 2));
            this.add(new Pair<Float, Integer>(1111200.0F, 2));
            this.add(new Pair<Float, Integer>(1852000.0F, 2));
        }
    }

}
