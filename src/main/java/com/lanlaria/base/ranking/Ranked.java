package com.lanlaria.base.ranking;

public interface Ranked extends Comparable<Ranked> {

    int getRanking();

    //The object with the highest ranking goes to the top
    @Override
    int compareTo(Ranked ranked);

}
