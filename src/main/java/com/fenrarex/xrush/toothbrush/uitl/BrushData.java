/*
 * Classifies a sample of three numbers into one of six class indices, 0 to 5, using ten fixed
 * decision trees whose split thresholds and leaf counts are written directly into the code. Each
 * predict_N method walks its own tree over data[0], data[1] and data[2] and reaches one leaf that
 * holds six per-class counts. It then returns the index of the largest count. predict calls all
 * ten trees in turn, adds one vote per returned index into a six-slot tally and returns the index
 * with the most votes. No state is kept between calls, so the methods can be called in any order.
 */
package com.fenrarex.xrush.toothbrush.uitl;

/**
 * Every member is static and reads only its argument, so no instance is needed; callers use
 * BrushData.predict(sample) directly.
 */
public class BrushData {
    /**
     * Tree 0 splits first on data[2] at -3.0, then on data[1] and data[0]. Every comparison is <=,
     * so a value exactly on a threshold takes the first branch; data[2] = -3.0, for example, goes
     * into the left subtree. The array needs at least three elements, or the first read of data[2]
     * throws ArrayIndexOutOfBoundsException. A NaN value makes its comparisons false, so it
     * follows the else branch at each split on that value.
     */
    public static int predict_0(double[] data){
        // Every path below assigns a new leaf array, so this zero array is replaced before the
        // argmax reads it. The six slots line up with class indices 0 to 5.
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[2] <= -3.0){ // 属性2 <= -3
            if (data[1] <= 8.5){ // 属性1 <= 8.5
                if (data[1] <= 3.5){ // 属性1 <= 3.5
                    if (data[1] <= -1.5){ // 属性1 <= -1.5
                        // Each leaf array holds how many samples of each class fell into that
                        // leaf; here class 4 has 40 against 2 for class 2, so the leaf votes 4.
                        v_num = new int[]{0,0,2,0,40,0};
                    } else {
                        v_num = new int[]{0,0,341,0,1465,0};
                    }
                } else { // 属性1 > 3.5
                    if (data[1] <= 5.5) { // 属性1 <= 5.5
                        v_num = new int[]{0,0,79,0,422,0};
                    } else { // 属性1 > 5.5
                        v_num = new int[]{0,0,103,0,626,0};
                    }
                }
            } else { // 属性1 > 8.5
                if(data[0] <= -0.5) { // 属性0 <= -0.5
                    // With data[2] <= -3.0 and data[1] > 8.5, data[0] at -0.5 decides between
                    // class 2 here and class 4 in the sibling leaf.
                    v_num = new int[]{0,0,124,0,0,0};
                } else {
                    v_num = new int[]{0,0,0,0,72,0};
                }
            }
        } else { // 属性2 > -3.0
            if(data[1] <= 0.5){ // 属性1 <= 0.5
                if(data[0] <= -4.5 ){ // 属性0 <= -4.5
                    v_num = new int[]{0,930,0,0,0,0};
                } else {
                    if(data[0] <= 5.5) { // 属性0 <= 5.5
                        // Mixed leaf: counts 1, 0, 0, 38, 0, 79 give the win to class 5, even
                        // though class 3 is also present.
                        v_num = new int[]{1,0,0,38,0,79};
                    } else {
                        v_num = new int[]{385,0,0,0,0,1};
                    }
                }
            } else { // 属性1 > 0.5
                if(data[2] <= 3.5) { // 属性2 <= 3.5
                    if(data[2] <=-0.5){ // 属性2 <= -0.5
                        v_num = new int[]{112,1,0,0,0,0};
                    } else {
                        // Close leaf: 1597 for class 0 against 1269 for class 1, so the tree
                        // returns 0; only the largest count matters, not the margin.
                        v_num = new int[]{1597,1269,0,0,0,1}  ;
                    }
                } else {  // 属性2 > 3.5
                    if(data[2] <= 6.5) { // 属性2 <= 6.5
                        v_num = new int[]{0,0,0,1266,0,355};
                    } else {
                        v_num = new int[]{0,0,0,148,0,1111};
                    }
                }
            }
        }
        // Argmax over the leaf counts. The comparison is strict, so on a tie the lower index is
        // kept; {0,0,0,0,61,61} returns 4, not 5.
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }

        // The result always lies in 0..5 because every leaf array has six entries; predict relies
        // on this when it indexes its tally.
        return maxIndex;
    }

    /**
     * Tree 1 splits first on data[0] at -6.5. An else-if chain on data[1] then gives three bands:
     * up to 7.5, above 7.5 up to 8.5, and above 8.5. The same argmax at the end turns the chosen
     * leaf into a class index.
     */
    public static int predict_1(double[] data){
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[0] <= -6.5){ // 属性0 <= -6.5
            if (data[1] <= 7.5){ // 属性1 <= 7.5
                if (data[0] <= -7.5){ // 属性0 <= -7.5
                    v_num = new int[]{0,1719,0,0,0,0};
                } else {
                    if (data[2] <= -4.0) { // 属性2 <= -4.0
                        v_num = new int[]{0,0,1,0,0,0};
                    } else {
                        v_num = new int[]{0,391,0,0,0,0};
                    }
                }
            } else if(data[1] <= 8.5) { // 属性1 <= 8.5
                if(data[0] <= -9.0) { // 属性0 <= -9.0
                    v_num = new int[]{0,4,0,0,0,0};
                } else {
                    v_num = new int[]{0,0,0,12,0,0};
                }
            } else { // 属性1 > 8.5
                v_num = new int[]{0,0,0,38,0,0};
            }
        } else { // 属性0 > -6.5
            if(data[0] <= 0.0){ // 属性0 <=0
                if(data[2] <= 2.0 ) { // 属性2 <= 2.0
                    if(data[2] <= -3.0) { // 属性2 <= -3.0
                        v_num = new int[]{0,0,639,0,0,0};
                    } else {
                        v_num = new int[]{0,38,0,0,0,0};
                    }
                } else {
                    v_num = new int[]{0,0,0,1397,0,0};
                }
            } else { // 属性0 > 0
                if(data[1] <= 0.5) { // 属性1 <= 0.5
                    if(data[0] <= 4.5) { // 属性0 <= 4.5
                        // Worked case: data = {3, 0, 0} lands here, with data[0] in (0, 4.5] and
                        // data[1] <= 0.5. Class 5 wins with 60 of 66 samples.
                        v_num = new int[]{2,0,0,0,4,60};
                    } else {
                        v_num = new int[]{378,0,0,0,712,10};
                    }
                } else { // 属性1 > 0.5
                    if(data[1] <= 2.5) { // 属性1 <= 2.5
                        v_num = new int[]{582,0,0,0,626,350};
                    } else {
                        // Near-tie leaf: class 4 with 1370 beats class 5 with 1127 and class 0
                        // with 1108.
                        v_num = new int[]{1108,0,0,0,1370,1127};
                    }
                }
            }
        }
        // Same tie rule as the other trees: the earliest index holding the largest count wins.
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    /**
     * Tree 2 reads data[2] only once, in its outermost left branch. Every sample with data[0] >
     * -6.5 is split on data[0] and data[1] alone.
     */
    public static int predict_2(double[] data){
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[0] <= -6.5){ // 属性0 <= -6.5
            if (data[2] <= 3.5){ // 属性2 <= 3.5
                v_num = new int[]{0,2143,0,0,0,0};
            } else {
                v_num = new int[]{0,0,0,36,0,0};
            }
        } else { // 属性0 > -6.5
            if(data[0] <= 0.0){ // 属性0 <=0
                if(data[0] <= -4.5) { // 属性0 <= -4.5
                    if(data[1] <= 3.5) { // 属性1 <= 3.5
                        v_num = new int[]{0,55,85,18,0,0};
                    } else {
                        v_num = new int[]{0,1,12,456,0,0};
                    }
                } else {
                    if(data[1] <= 0.5) { // 属性1 <= 0.5
                        v_num = new int[]{0,0,88,40,0,0};
                    } else {
                        v_num = new int[]{0,0,475,868,0,0};
                    }
                }
            } else { // 属性0 > 0
                if(data[0] <= 5.5) { // 属性0 <= 5.5
                    if(data[0] <= 4.5) { // 属性0 <= 4.5
                        v_num = new int[]{2,0,0,0,556,1246};
                    } else {
                        v_num = new int[]{38,0,0,0,748,227};
                    }
                } else { // 属性0 > 5.5
                    if(data[1] <= 2.5) { // 属性1 <= 2.5
                        v_num = new int[]{933,0,0,0,1080,8};
                    } else {
                            // Class 0 wins this leaf with 1139 against 286 for class 4 and 28 for
                            // class 5.
                            v_num = new int[]{1139,0,0,0,286,28};
                    }
                }
            }
        }
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    /**
     * Tree 3 splits first on data[2] at -3.0, as tree 0 does, but then divides by data[0] at 5.5
     * instead of data[1]. Two of its leaves are pure single-class counts of 2707 and 1940.
     */
    public static int predict_3(double[] data){
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[2] <= -3.0){ // 属性2 <= -3
            if (data[1] <= 9.5){ // 属性1 <= 9.5
                if (data[0] <= -0.5){ // 属性0 <= -0.5
                    v_num = new int[]{0,0,552,0,0,0};
                } else {
                    v_num = new int[]{0, 0, 0, 0, 2707, 0};
                }
            } else { // 属性1 > 9.5
                if(data[0] <= 1.0) { // 属性0 <= 1.0
                    v_num = new int[]{0,0,72,0,0,0};
                } else {
                    v_num = new int[]{0,0,0,0,12,0};
                }
            }
        } else { // 属性2 > -3.0
            if(data[0] <= 5.5){ // 属性0 <= 5.5
                if(data[1] <= 0.5 ){ // 属性1 <= 0.5
                    if(data[2] <= 3.0) { // 属性2 <= 3.0
                        v_num = new int[]{1,868,0,0,0,0};
                    } else {
                        v_num = new int[]{0,0,0,37,0,69};
                    }
                } else { // 属性1 > 0.5
                    if(data[2] <= 3.5) { // 属性2 <= 3.5
                        v_num = new int[]{43,1232,0,0,0,0};
                    } else {
                        // Close leaf: class 5 with 1461 beats class 3 with 1370.
                        v_num = new int[]{0,0,0,1370,0,1461};
                    }
                }
            } else { // 属性0 > 5.5
                if(data[2] <= 4.0) { // 属性2 <= 4.0
                    if(data[1] <= 7.5) { // 属性1 <= 7.5
                        v_num = new int[]{1940,0,0,0,0,0};
                    } else {
                        v_num = new int[]{156,0,0,0,0,1};
                    }
                } else {
                    // Pure leaf: only class 5 appears, so any sample with data[2] > 4.0 and
                    // data[0] > 5.5 votes 5 in this tree.
                    v_num = new int[]{0,0,0,0,0,47};
                }
            }
        }
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    /**
     * Tree 4 splits first on data[1] at 0.5 and goes up to four levels deep. Its leaf for data[0]
     * <= 5.5 mixes four classes, three of them with more than a thousand samples.
     */
    public static int predict_4(double[] data){
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[1] <= 0.5){ // 属性1 <= 0.5
            if (data[2] <= -3.5){ // 属性2 <= -3.5
                if (data[1] <= -3.5){ // 属性1 <= -3.5
                    v_num = new int[]{0,0,1,0,0,0};
                } else {
                    if (data[2] <= -6.5) { // 属性2 <= -6.5
                        v_num = new int[]{0,0,68,0,573,0};
                    } else { // 属性2 > -6.5
                        v_num = new int[]{0,0,85,0,91,0};
                    }
                }
            } else {
                if(data[1] <= -0.5) { // 属性1 <= -0.5
                    if(data[1] <= -1.5) { // 属性1 <= -1.5
                        v_num = new int[]{56,94,0,0,0,0};
                    } else {
                        v_num = new int[]{54,208,0,0,0,0};
                    }
                } else { // 属性1 > -0.5
                    if(data[0] <= -5.0) { // 属性0 <= -5.0
                        v_num = new int[]{0,614,0,0,0,0};
                    } else {
                        v_num = new int[]{304,0,0,44,0,74};
                    }
                }
            }
        } else { // 属性1 > 0.5
            if(data[1] <= 8.5){ // 属性1 <=8.5
                if(data[2] <= -3.0) { // 属性2 <= -3.0
                    if(data[1] <= 2.5) { // 属性1 <= 2.5
                        v_num = new int[]{0,0,187,0,660,0};
                    } else {
                        v_num = new int[]{0,0,235,0,1304,0};
                    }
                } else {
                    if(data[0] <= 5.5) { // 属性0 <= 5.5
                        // Four classes compete here; class 5 with 1291 edges out class 1 with
                        // 1261, so a difference of 30 decides the vote.
                        v_num = new int[]{47,1261,0,1050,0,1291};
                    } else {
                        v_num = new int[]{1582,0,0,0,0,39};
                    }
                }
            } else { // 属性1 > 8.5
                if(data[0] <= -0.5) { // 属性0 <= -0.5
                    if(data[2] <= -1.0) { // 属性2 <= - 1.0
                        v_num = new int[]{0,0,110,0,0,0};
                    } else {
                        v_num = new int[]{0,0,0,328,0,0};
                    }
                } else {
                    if(data[2] <= 2.5) { // 属性2 <= 2.5
                        // Class 4 with 77 beats class 0 with 41.
                        v_num = new int[]{41,0,0,0,77,0};
                    } else {
                        v_num = new int[]{0,0,0,0,0,90};
                    }
                }
            }
        }
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    /**
     * Tree 5 splits first on data[2] at -3.0 and then mostly on data[1]. On the low side of
     * data[2] it also splits data[2] at -8.5 and -9.5, and data[1] at 2.5, 8.5 and 10.5. On the
     * high side it splits data[1] at -3.5, -0.5, 0.5, 5.5, 7.5 and 9.5.
     */
    public static int predict_5(double[] data){
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[2] <= -3.0){ // 属性2 <= -3.0
            if (data[2] <= -8.5){ // 属性2 <= -8.5
                if (data[2] <= -9.5){ // 属性2 <= -9.5
                    v_num = new int[]{0,0,10,0,0,0};
                } else {
                    if (data[0] <= 0.5) { // 属性0 <= 0.5
                        v_num = new int[]{0,0,83,0,0,0};
                    } else { // 属性0 > 0.5
                        v_num = new int[]{0,0,0,0,43,0};
                    }
                }
            } else {
                if(data[1] <= 8.5) { // 属性1 <= 8.5
                    if(data[1] <= 2.5) { // 属性1 <= 2.5
                        v_num = new int[]{0,0,275,0,1334,0};
                    } else {
                        v_num = new int[]{0,0,174,0,1345,0};
                    }
                } else { // 属性1 > 8.5
                    if(data[1] <= 10.5) { // 属性1 <= 10.5
                        v_num = new int[]{0,0,44,0,57,0};
                    } else {
                        v_num = new int[]{0,0,31,0,4,0};
                    }
                }
            }
        } else { // 属性2 > -3.0
            if(data[1] <= 0.5){ // 属性1 <= 0.5
                if(data[1] <= -0.5 ) { // 属性1 <= -0.5
                    if(data[1] <= -3.5) { // 属性1 <= -3.5
                        // Single-sample leaf: it returns class 0 because that is the only non-zero
                        // count.
                        v_num = new int[]{1,0,0,0,0,0};
                    } else { // 属性1 > -3.5
                        v_num = new int[]{90,333,0,0,0,0};
                    }
                } else {  // 属性1 > -0.5
                    if(data[0] <= -4.5) { // 属性0 <= -4.5
                        v_num = new int[]{0,562,0,0,0,0};
                    } else { // 属性0 > -4.5
                        v_num = new int[]{304,0,0,36,0,79};
                    }
                }
            } else { // 属性1 > 0.5
                if(data[1] <= 7.5) { // 属性1 <= 7.5
                    if(data[1] <= 5.5) { // 属性1 <= 5.5
                        // Class 0 with 1261 beats class 1 with 1135, class 5 with 939 and class 3
                        // with 680.
                        v_num = new int[]{1261,1135,0,680,0,939};
                    } else { // 属性1 > 5.5
                        v_num = new int[]{321,138,0,210,0,297};
                    }
                } else { // 属性1 > 7.5
                    if(data[1] <= 9.5) { // 属性1 <= 9.5
                        // Class 3 with 265 wins here, ahead of class 5 with 182 and class 0 with
                        // 109.
                        v_num = new int[]{109,2,0,265,0,182};
                    } else {
                        v_num = new int[]{13,0,0,200,0,11};
                    }
                }
            }
        }
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    /**
     * Tree 6 splits mostly on data[0], at -7.5, -6.5, -5.5, -4.5, 0.0 and 5.5. It uses data[2] or
     * data[1] only for the last split inside most of those bands.
     */
    public static int predict_6(double[] data){
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[0] <= -6.5){ // 属性0 <= -6.5
            if (data[0] <= -7.5){ // 属性0 <= -7.5
                if (data[2] <= 4.0){ // 属性2 <= 4.0
                    v_num = new int[]{0,1754,0,0,0,0};
                } else {
                    v_num = new int[]{0,0,0,5,0,0};
                }
            } else { // 属性0 > -7.5
                if(data[2] <= 3.0) { // 属性2 <= 3.0
                    v_num = new int[]{0,427,0,0,0,0};
                } else {
                    v_num = new int[]{0,0,0,27,0,0};
                }
            }
        } else { // 属性0 > -6.5
            if(data[0] <= 0.0){ // 属性0 <=0
                if(data[0] <= -4.5) { // 属性0 <= -4.5
                    if(data[0] <= -5.5) { // 属性0 <= -5.5
                        v_num = new int[]{0,36,3,139,0,0};
                    } else {
                        v_num = new int[]{0,2,91,312,0,0};
                    }
                } else {
                    if(data[2] <= -0.5) { // 属性2 <= -0.5
                        v_num = new int[]{0,0,576,0,0,0};
                    } else {
                        v_num = new int[]{0,0,0,968,0,0};
                    }
                }
            } else { // 属性0 > 0
                if(data[0] <= 5.5) { // 属性0 <= 5.5
                    if(data[2] <= 2.0) { // 属性2 <= 2.0
                        v_num = new int[]{55,0,0,0,1274,0};
                    } else {
                        v_num = new int[]{0,0,0,0,0,1404};
                    }
                } else { // 属性0 > 5.5
                    if(data[1] <= 2.5) { // 属性1 <= 2.5
                        // Class 4 with 1117 beats class 0 with 920, while the sibling leaf flips
                        // to class 0 once data[1] > 2.5.
                        v_num = new int[]{920,0,0,0,1117,2};
                    } else {
                        v_num = new int[]{1164,0,0,0,251,41};
                    }
                }
            }
        }
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    /**
     * Tree 7 shares its first two splits on data[0] with tree 6. It then splits the data[0] > -6.5
     * side on data[1] at 8.5 and data[2] at -3.0.
     */
    public static int predict_7(double[] data){
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[0] <= -6.5){ // 属性0 <= -6.5
            if (data[0] <= -7.5){ // 属性0 <= -7.5
                if (data[2] <= 4.0){ // 属性2 <= 4.0
                    v_num = new int[]{0,1744,0,0,0,0};
                } else {
                    v_num = new int[]{0,0,0,1,0,0};
                }
            } else { // 属性0 > -7.5
                if(data[2] <= 2.5) { // 属性2 <= 2.5
                    if(data[1] <= -0.5) { // 属性1 <= -0.5
                        v_num = new int[]{0,84,1,0,0,0};
                    } else {
                        v_num = new int[]{0,325,0,0,0,0};
                    }
                } else {
                    v_num = new int[]{0,0,0,40,0,0};
                }
            }
        } else { // 属性0 > -6.5
            if(data[1] <= 8.5){ // 属性1 <=8.5
                if(data[2] <= -3.0) { // 属性2 <= -3.0
                    if(data[0] <= 0.0) { // 属性0 <= 0.0
                        v_num = new int[]{0,0,543,0,0,0};
                    } else {
                        v_num = new int[]{0,0,0,0,2670,0};
                    }
                } else {
                    if(data[1] <= 0.5) { // 属性1 <= 0.5
                        v_num = new int[]{361,56,0,59,0,70};
                    } else { // 属性1 > 0.5
                        // Class 0 with 1692 wins over class 5 with 1303 and class 3 with 991.
                        v_num = new int[]{1692,5,0,991,0,1303};
                    }
                }
            } else { // 属性1 > 8.5
                if(data[2] <= 3.0) { // 属性2 <= 3.0
                    if(data[0] <= 1.0) { // 属性0 <= 1.0
                        v_num = new int[]{0,0,114,0,0,0};
                    } else {
                        v_num = new int[]{55,0,0,0,75,0};
                    }
                } else {
                    if(data[2] <= 5.5) { // 属性2 <= 5.5
                        v_num = new int[]{0,0,0,70,0,28};
                    } else {
                        v_num = new int[]{0,0,0,236,0,45};
                    }
                }
            }
        }
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    /**
     * Tree 8 has the same top splits as tree 4, on data[1] at 0.5 and then 8.5, but its lower
     * structure and counts are its own.
     */
    public static int predict_8(double[] data){
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[1] <= 0.5){ // 属性1 <= 0.5
            if (data[2] <= -3.5){ // 属性2 <= -3.5
                if (data[2] <= -6.5){ // 属性2 <= -6.5
                    if (data[0] <= 1.0){ // 属性0 <= 1.0
                        v_num = new int[]{0,0,66,0,0,0};
                    } else {
                        v_num = new int[]{0,0,0,0,558,0};
                    }
                } else { // 属性2 > -6.5
                    if(data[1] <= -0.5) { // 属性1 <= -0.5
                        v_num = new int[]{0,0,12,0,10,0};
                    } else { // 属性1 > -0.5
                        v_num = new int[]{0,0,64,0,93,0};
                    }
                }
            } else {
                if(data[2] <= 3.0) { // 属性2 <= 3.0
                    if(data[1] <= -0.5) { // 属性1 <= -0.5
                        v_num = new int[]{98,322,0,0,0,0};
                    } else {
                        v_num = new int[]{263,618,0,0,0,0};
                    }
                } else { // 属性2 > 3.0
                    if(data[0] <= 0.5) { // 属性0 <= 0.5
                        v_num = new int[]{0,0,0,41,0,0};
                    } else { // 属性0 > 0.5
                        v_num = new int[]{0,0,0,0,0,82};
                    }
                }
            }
        } else { // 属性1 > 0.5
            if(data[1] <= 8.5){ // 属性1 <=8.5
                if(data[2] <= -3.0) { // 属性2 <= -3.0
                    if(data[1] <= 2.5) { // 属性1 <= 2.5
                        v_num = new int[]{0,0,172,0,623,0};
                    } else {
                        v_num = new int[]{0,0,223,0,1334,0};
                    }
                } else {
                    if(data[0] <= 5.5) { // 属性0 <= 5.5
                        v_num = new int[]{43,1303,0,1020,0,1279};
                    } else {
                        v_num = new int[]{1605,0,0,0,0,41};
                    }
                }
            } else { // 属性1 > 8.5
                if(data[1] <= 9.5) { // 属性1 <= 9.5
                    if(data[0] <= 1.0) {   // 属性0 <= 1.0
                        v_num = new int[]{0,0,64,155,0,0};
                    } else { // 属性0 > 1.0
                        // Tie between classes 4 and 5 at 61 each. The strict comparison in the
                        // argmax keeps index 4, so this leaf votes 4.
                        v_num = new int[]{32,0,0,0,61,61};
                    }
                } else { // 属性1 > 9.5
                    if(data[2] <= 4.5) { // 属性2 <= 4.5
                        // Class 2 with 86 wins over class 4 with 16 and class 0 with 12.
                        v_num = new int[]{12,0,86,0,16,1};
                    } else { // 属性2 > 4.5
                        v_num = new int[]{0,0,0,204,0,6};
                    }
                }
            }
        }
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    /**
     * Tree 9 has mostly pure leaves: data[0] at -6.5 and 0.0, with data[2] at -3.0 and 3.5,
     * separate most classes without mixing.
     */
    public static int predict_9(double[] data){
        int[] v_num = {0, 0, 0, 0, 0, 0};
        if (data[0] <= -6.5){ // 属性0 <= -6.5
            if (data[1] <= 7.5){ // 属性1 <= 7.5
                v_num = new int[]{0,2197,0,0,0,0};
            } else {
                if (data[1] <= 8.5) { // 属性1 <= 8.5
                    if(data[2] <= 2.0) { // 属性2 <= 2.0
                        v_num = new int[]{0,2,0,0,0,0};
                    } else { // 属性2 > 2.0
                        v_num = new int[]{0,0,0,8,0,0};
                    }
                } else {
                    v_num = new int[]{0,0,0,25,0,0};
                }
            }
        } else { // 属性0 > -6.5
            if(data[2] <= -3.0){ // 属性2 <=-3.0
                if(data[0] <= 0.0) { // 属性0 <= 0.0
                    v_num = new int[]{0,0,664,0,0,0};
                } else {
                    v_num = new int[]{0,0,0,0,2746,0};
                }
            } else { // 属性2 > -3.0
                if(data[2] <= 3.5) { // 属性2 <= 3.5
                    if(data[0] <= -0.5) { // 属性0 <= -0.5
                        v_num = new int[]{0,47,0,0,0,0};
                    } else { // 属性0 > -0.5
                        // Only one sample of class 5 against 2047 of class 0, so this leaf votes
                        // 0.
                        v_num = new int[]{2047,0,0,0,0,1};
                    }
                } else {
                    if(data[0] <= 0.0) { // 属性0 <= 0.0
                        v_num = new int[]{0,0,0,1341,0,0};
                    } else {
                        v_num = new int[]{0,0,0,0,0,1490};
                    }
                }
            }
        }
        int maxIndex = 0;
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    /**
     * Majority vote over the ten trees. Each tree returns an index in 0..5 that is used directly
     * as a slot of v_num, so the votes always total 10. Example: data = {-8, 0, 0} sends every
     * tree to a leaf dominated by class 1, so v_num becomes {0,10,0,0,0,0} and the result is 1.
     * The same data array goes unchanged to every tree, and none of them writes to it.
     */
    public static int predict(double[] data) {
        int[] v_num = {0,0,0,0,0,0};
        // 随机森林：10棵决策树投票
        int v_predict0 = predict_0(data);
        // This index stays in range because each tree's argmax runs over a six-entry leaf array.
        v_num[v_predict0]++;
        int v_predict1 = predict_1(data);
        v_num[v_predict1]++;

        int v_predict2 = predict_2(data);
        v_num[v_predict2]++;

        int v_predict3 = predict_3(data);
        v_num[v_predict3]++;

        int v_predict4 = predict_4(data);
        v_num[v_predict4]++;

        int v_predict5 = predict_5(data);
        v_num[v_predict5]++;

        int v_predict6 = predict_6(data);
        v_num[v_predict6]++;

        int v_predict7 = predict_7(data);
        v_num[v_predict7]++;


        int v_predict8 = predict_8(data);
        v_num[v_predict8]++;

        int v_predict9 = predict_9(data);
        v_num[v_predict9]++;


        //选出最大的票数
        int maxIndex = 0;
        // With ten votes a 5-5 split is possible, and the strict comparison then returns the lower
        // class index; votes {5,0,0,0,5,0} give 0.
        int maxValue = v_num[0];
        for (int i = 1; i < v_num.length; i++) {
            if (v_num[i] > maxValue) {
                maxValue = v_num[i];
                maxIndex = i;
            }
        }

        // 返回得票最多的类别
        return maxIndex;
    }
}
