/*
 * Wraps one ScanMCCode under axnDto, which is null until set.
 */
package com.altania.entity;

public class MCCodeData {
    private ScanMCCode axnDto;

    public ScanMCCode getAxnDto() {
        return axnDto;
    }

    public void setAxnDto(ScanMCCode axnDto) {
        this.axnDto = axnDto;
    }
}
