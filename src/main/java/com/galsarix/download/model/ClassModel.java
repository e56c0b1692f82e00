/*
 * Holds one course's id, name, two progress counts and its list of units as a plain bean of getter
 * and setter pairs. Nothing here derives the counts from the unit list or checks them, so they
 * change only through their setters. getUnitModel returns the stored list itself, so edits through
 * it change this model.
 */
package com.galsarix.download.model;

import java.util.List;

public class ClassModel {
    /**
     * 课程ID
     */
    private String classId;

    /**
     * 课程名称
     */
    private String className;

    /**
     * 完成任务数量
     */
    private int finishedTasksNum;


    /**
     * 正在下载的Unit数
     */
    private int downloadingUnitNum;

    /**
     * 单元列表
     */
    private List<UnitModel> unitModel;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getFinishedTasksNum() {
        return finishedTasksNum;
    }

    public void setFinishedTasksNum(int finishedTasksNum) {
        this.finishedTasksNum = finishedTasksNum;
    }

    public int getDownloadingUnitNum() {
        return downloadingUnitNum;
    }

    public void setDownloadingUnitNum(int downloadingUnitNum) {
        this.downloadingUnitNum = downloadingUnitNum;
    }

    public List<UnitModel> getUnitModel() {
        return unitModel;
    }

    public void setUnitModel(List<UnitModel> unitModel) {
        this.unitModel = unitModel;
    }
}
