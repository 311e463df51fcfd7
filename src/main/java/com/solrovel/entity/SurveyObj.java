/*
 * Pairs a list of filter categories with a list of news entities.
 */
package com.solrovel.entity;

import java.util.ArrayList;

public class SurveyObj {
    public ArrayList<FilterRootObj> lsFilter; //过滤条件

    public ArrayList<NewsEntity> voteEntity;
}
