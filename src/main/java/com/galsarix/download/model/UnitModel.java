/*
 * A plain bean for one unit's download state: its id, name, index and VideoModel list, plus
 * counters of total and finished tasks. The getters and setters run no checks, so nothing keeps
 * the counters in step with the list.
 */
package com.galsarix.download.model;

import java.util.List;

public class UnitModel {
    private int unitId;
    private int allTasksNum; //所有视频的个数
    private int finishTasksNum;//已经完成的下载数
    private String unitName;//单元名字
    private int unitIndex;//单元Index
    private List<VideoModel> videoModels;//下载的视频集合

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getAllTasksNum() {
        return allTasksNum;
    }

    public void setAllTasksNum(int allTasksNum) {
        this.allTasksNum = allTasksNum;
    }

    public int getFinishTasksNum() {
        return finishTasksNum;
    }

    public void setFinishTasksNum(int finishTasksNum) {
        this.finishTasksNum = finishTasksNum;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public List<VideoModel> getVideoModels() {
        return videoModels;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getVideoModels.
     */
    public void setVideoModels(List<VideoModel> videoModels) {
        this.videoModels = videoModels;
    }
}
