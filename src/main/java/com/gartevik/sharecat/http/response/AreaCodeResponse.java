/*
 * Holds two lists of area-code entries, a hot list and a full list, with plain getters and
 * setters. Each entry is the inner AreaCodeResponseItem, which pairs a country name with an index
 * character and a numeric area code.
 */
package com.gartevik.sharecat.http.response;

import java.util.List;

public class AreaCodeResponse {

    public List<AreaCodeResponseItem> hotAreaCodes;
    public List<AreaCodeResponseItem> areaCodes;

    public List<AreaCodeResponseItem> getHotAreaCodes() {
        return hotAreaCodes;
    }

    public void setHotAreaCodes(List<AreaCodeResponseItem> hotAreaCodes) {
        this.hotAreaCodes = hotAreaCodes;
    }

    public List<AreaCodeResponseItem> getAreaCodes() {
        return areaCodes;
    }

    public void setAreaCodes(List<AreaCodeResponseItem> areaCodes) {
        this.areaCodes = areaCodes;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing AreaCodeResponse instance; its
     * only constructor sets the name and index character, leaving areaCode at 0 until setAreaCode
     * is called.
     */
    public class AreaCodeResponseItem {

        public AreaCodeResponseItem(String countriesName,char indexName){
            this.countriesName   = countriesName;
            this.indexName  = indexName;
        }

        public char getIndexName() {
            return indexName;
        }

        public void setIndexName(char indexName) {
            this.indexName = indexName;
        }

        private char indexName;
        public int areaCode;

        public int getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(int areaCode) {
            this.areaCode = areaCode;
        }

        public String getCountriesName() {
            return countriesName;
        }

        public void setCountriesName(String countriesName) {
            this.countriesName = countriesName;
        }

        public String countriesName;


    }


}
