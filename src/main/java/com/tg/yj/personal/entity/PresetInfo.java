/*
 * Plain holder for one preset: its numeric id, its name and an enable flag kept as an int, read
 * and written through the getters and setters.
 */
package com.tg.yj.personal.entity;

public class PresetInfo{
	private int presetId;
	private String presetName;
    private int enable;
	 
    public int getEnable() {
        return enable;
    }

    public int getPresetId() {
		return presetId;
	}

	public String getPresetName() {
		return presetName;
	}

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setPresetId(int presetId) {
		this.presetId = presetId;
	}

	public void setPresetName(String presetName) {
		this.presetName = presetName;
	}
	
}
