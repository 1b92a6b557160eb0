/*
 * A single FAQ entry, holding its ID and title as strings behind plain getters and setters.
 */
package com.altania.entity;

/**
 * 一个常见问题
 */
public class ProblemInfo {

    private String problemId;//问题ID
    private String title;//标题

    public String getProblemId() {
        return problemId;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
