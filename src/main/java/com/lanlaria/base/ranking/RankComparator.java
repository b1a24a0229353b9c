package com.lanlaria.base.ranking;

public abstract class RankComparator {
    //o1 > o2: o1 must be shown above o2 -> return -1
    public static int compareByRanking(Ranked o1, Ranked o2) {
        return Integer.signum(o2.getRanking() - o1.getRanking());
    }
}
