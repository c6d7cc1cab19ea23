/*
 * Holds the settings of a tile-based map layer: the application's ellipsoid and base parameters,
 * the tile base map's ellipsoid and base, pixel offsets, tile size and bounds, tile URL, zoom
 * scale and image format. Each setter only stores its values, with no checks and no effect on
 * other fields. toLayerXML reads the stored state and writes one Layer element. That element
 * always has an AppParam child, a TileBaseParam child only when baseEllipsoid is set, and a
 * ClipBounds child when the inherited clipBounds is set. appEllipsoid and appBase must be set
 * before serializing, as their fields are read without a null check.
 */
package calnovan.view;

import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.utils.XMLUtil;

/**
 * OpenMapLayer 정보를 나타낸다. app좌표 정보와 tile base 좌표 정보, offset을 가진다.
 */
public class OpenMapLayerInfo extends LayerInfo {

    /**
     * 앱의 Ellipsoid
     */
    private Ellipsoid appEllipsoid;

    /**
     * 앱의 Base
     */
    private Base appBase;

    /**
     * 오차정보가 포함되었는지 여부
     */
    private boolean appError = false;

    /**
     * 고정 offset 값
     */
    private double fixedOffsetX = 0.0;

    /**
     * 고정 offset 값
     */
    private double fixedOffsetY = 0.0;

    /**
     * offset 편차값, layer 실적용시 사용되는 편차값
     */
    private double offsetX = 0.0;

    /**
     * offset 편차값, layer 실적용시 사용되는 편차값
     */
    private double offsetY = 0.0;

    /**
     * 기본지도의 Ellipsoid
     */
    private Ellipsoid baseEllipsoid;

    /**
     * 기본지도의 base
     */
    private Base baseBase;

    /**
     * 오차정보가 포함되었는지 여부
     */
    private boolean baseError = false;

    /**
     * 기본지도 버전
     */
    private String baseMapVersion = "";

    /**
     * 타일지도에 사용되는 타일의 사이즈.
     */
    private int tileSize;

    // tile Envelope
    private double minx;
    private double miny;
    private double maxx;
    private double maxy;

    /**
     * tile이미지를 발생시키기 위한 url.
     */
    private String baseURL;

    /**
     * 레벨별 축척값.
     */
    private int scaleLevel;
    /**
     * Set only together with scaleLevel through setZoomScale; both are written as the ZoomScale
     * element's level and scale attributes.
     */
    private double maxScale;

    /**
     * 이미지 포멧.
     */
    private String format;

    public Ellipsoid getAppEllipsoid() {
        return appEllipsoid;
    }

    /**
     * toLayerXML reads name, A and OF from this ellipsoid for the AppParam Ellipsoid element, so
     * it must be non-null by then.
     */
    public void setAppEllipsoid(Ellipsoid ellipsoid) {
        this.appEllipsoid = ellipsoid;
    }

    public Base getAppBase() {
        return appBase;
    }

    /**
     * toLayerXML reads name, xn, ye, lat, lon and sf from this base for the AppParam Base element,
     * so it must be non-null by then.
     */
    public void setAppBase(Base base) {
        this.appBase = base;
    }

    public boolean isAppError() {
        return appError;
    }

    /**
     * Only stored here; toLayerXML does not write this flag.
     */
    public void setAppError(boolean appError) {
        this.appError = appError;
    }

    /**
     * Returns the applied offset set by setOffset, which is independent of the fixed offset and is
     * the value serialized as xOffset.
     */
    public double getOffsetX() {
        return offsetX;
    }

    /**
     * 고정 오차값을 반환한다. (픽셀)
     */
    public double getFixedOffsetX() {
        return fixedOffsetX;
    }

    /**
     * 고정 오차값을 반환한다. (픽셀)
     */
    public double getFixedOffsetY() {
        return fixedOffsetY;
    }

    /**
     * 고정 offset 정보. 픽셀로 표시된다.
     * 
     * @param offsetX
     * @param offsetY
     */
    public void setFixedOffset(double offsetX, double offsetY) {
        // Kept apart from offsetX/offsetY: setOffset never changes these, and toLayerXML does not
        // write them.
        this.fixedOffsetX = offsetX;
        this.fixedOffsetY = offsetY;
    }
    
    /**
     * 실제 계산된 offset 값 정보.
     * @param offsetX
     * @param offsetY
     */
    public void setOffset(double offsetX, double offsetY) {
        // These are the offsets toLayerXML writes as the AppParam xOffset and yOffset attributes.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public String getBaseMapVersion() {
        return baseMapVersion;
    }

    /**
     * @param baseMapVersion
     */
    public void setBaseMapVersion(String baseMapVersion) {
        // Defaults to an empty string and is written as AppParam's ver attribute even when no tile
        // base is configured.
        this.baseMapVersion = baseMapVersion;
    }

    public Ellipsoid getBaseEllipsoid() {
        return baseEllipsoid;
    }

    /**
     * A non-null value makes toLayerXML emit TileBaseParam, which then also reads baseBase and
     * baseURL, so set those along with it.
     */
    public void setBaseEllipsoid(Ellipsoid baseEllipsoid) {
        this.baseEllipsoid = baseEllipsoid;
    }

    public Base getBaseBase() {
        return baseBase;
    }

    public void setBaseBase(Base baseBase) {
        this.baseBase = baseBase;
    }

    public boolean isBaseError() {
        return baseError;
    }

    /**
     * @param baseError
     */
    public void setBaseError(boolean baseError) {
        this.baseError = baseError;
    }

    /**
     * 타일 사이즈
     */
    public int getTileSize() {
        return tileSize;
    }

    /**
     * 타일 사이즈
     * 
     * @param tileSize
     */
    public void setTileSize(int tileSize) {
        // Written as TileBaseParam's tileSize attribute; no range is enforced.
        this.tileSize = tileSize;
    }

    /**
     * 타일 이미지 경계 설정
     * 
     * @param minx
     * @param miny
     * @param maxx
     * @param maxy
     */
    public void setBound(double minx, double miny, double maxx, double maxy) {
        // Stored as given with no check that min is below max; serialized as the TileBaseParam
        // minx, miny, maxx and maxy attributes.
        this.minx = minx;
        this.miny = miny;
        this.maxx = maxx;
        this.maxy = maxy;
    }

    /**
     * 저장된 타일 이미지 경계 minx
     */
    public double getMinx() {
        return minx;
    }

    /**
     * 저장된 타일 이미지 경계 miny
     */
    public double getMiny() {
        return miny;
    }

    /**
     * 저장된 타일 이미지 경계 maxx
     */
    public double getMaxx() {
        return maxx;
    }

    /**
     * 저장된 타일 이미지 경계 maxy
     */
    public double getMaxy() {
        return maxy;
    }

    public String getBaseURL() {
        return baseURL;
    }

    /**
     * The stored URL keeps any whitespace; toLayerXML strips spaces, tabs and line breaks only in
     * its output.
     */
    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public int getScaleLevel() {
        return scaleLevel;
    }

    public double getMaxScale() {
        return maxScale;
    }

    /**
     * Level and scale are always replaced as a pair.
     */
    public void setZoomScale(int scaleLevel, double maxScale) {
        this.scaleLevel = scaleLevel;
        this.maxScale = maxScale;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public String toLayerXML() {
        // Starts with an 8 KB capacity; the builder grows if the layer XML is longer.
        StringBuilder buf = new StringBuilder(8 * 1024);
        // XMLUtil.cvt returns the escaped value with its surrounding quotes, so each attribute is
        // written as name= followed directly by that result.
        buf.append("<Layer dataset=").append(XMLUtil.cvt(getDataset()));
        buf.append(" layerName=").append(XMLUtil.cvt(getLayerName()));
        buf.append(" groupName=").append(XMLUtil.cvt(getGroupName()));
        buf.append(" zIndex=").append(XMLUtil.cvt(getZIndex()));
        buf.append(" type=").append(XMLUtil.cvt(getLayerType()));
        // getConnector() must be non-null, since its name is read without a check.
        buf.append(" connector=").append(XMLUtil.cvt(getConnector().getName()));
        buf.append(" visible=").append(XMLUtil.cvt(isLayerVisible()));
        buf.append(" minScale=").append(XMLUtil.cvt(getLayerMinScale()));
        buf.append(" maxScale=").append(XMLUtil.cvt(getLayerMaxScale()));
        buf.append(">");                

        // ### app param 저장.
        buf.append("<AppParam ");
        // The AppParam element and its Ellipsoid and Base children are always written.
        buf.append(" xOffset=").append(XMLUtil.cvt(offsetX));
        buf.append(" yOffset=").append(XMLUtil.cvt(offsetY));
        buf.append(" ver=").append(XMLUtil.cvt(baseMapVersion)).append(">");
        buf.append("<Ellipsoid name=").append(XMLUtil.cvt(appEllipsoid.name));
        buf.append(" a=").append(XMLUtil.cvt(appEllipsoid.A));
        buf.append(" f=").append(XMLUtil.cvt(appEllipsoid.OF)).append("/>");
        buf.append("<Base name=").append(XMLUtil.cvt(appBase.name));
        buf.append(" xn=").append(XMLUtil.cvt(appBase.xn));
        buf.append(" ye=").append(XMLUtil.cvt(appBase.ye));
        buf.append(" lat=").append(XMLUtil.cvt(appBase.lat));
        buf.append(" lon=").append(XMLUtil.cvt(appBase.lon));
        buf.append(" sf=").append(XMLUtil.cvt(appBase.sf)).append("/>");
        buf.append("</AppParam>");

        // ### tile param 저장.
        if (baseEllipsoid != null) {
            // Reached only when baseEllipsoid is non-null; baseBase and baseURL are then
            // dereferenced.
            buf.append("<TileBaseParam ");
            buf.append(" tileSize=").append(XMLUtil.cvt(tileSize));
            buf.append(" minx=").append(XMLUtil.cvt(minx));
            buf.append(" miny=").append(XMLUtil.cvt(miny));
            buf.append(" maxx=").append(XMLUtil.cvt(maxx));
            buf.append(" maxy=").append(XMLUtil.cvt(maxy));
            buf.append(" format=").append(XMLUtil.cvt(format));
            buf.append(">");
            buf.append("<Ellipsoid name=").append(XMLUtil.cvt(baseEllipsoid.name));
            buf.append(" a=").append(XMLUtil.cvt(baseEllipsoid.A));
            buf.append(" f=").append(XMLUtil.cvt(baseEllipsoid.OF)).append("/>");
            buf.append("<Base name=").append(XMLUtil.cvt(baseBase.name));
            buf.append(" xn=").append(XMLUtil.cvt(baseBase.xn));
            buf.append(" ye=").append(XMLUtil.cvt(baseBase.ye));
            buf.append(" lat=").append(XMLUtil.cvt(baseBase.lat));
            buf.append(" lon=").append(XMLUtil.cvt(baseBase.lon));
            buf.append(" sf=").append(XMLUtil.cvt(baseBase.sf)).append("/>");
            String tmpURL = baseURL.replaceAll(" ", "");
            tmpURL = tmpURL.replaceAll("\t", "");
            tmpURL = tmpURL.replaceAll("\r", "");
            tmpURL = tmpURL.replaceAll("\n", "");
            // The URL is element text, escaped as the attribute values are, without their quotes.
            tmpURL = XMLUtil.cvt(tmpURL);
            // Copies indices 1 through length-2 of the escaped text, dropping the first and last
            // characters; cvt's result must be at least two characters long.
            buf.append("<BaseURL>").append(tmpURL, 1, tmpURL.length() - 1).append("</BaseURL>");
            buf.append("<ZoomScale level=").append(XMLUtil.cvt(scaleLevel));
            buf.append(" scale=").append(XMLUtil.cvt(maxScale)).append("/>");
            buf.append("</TileBaseParam>");
        }

        // clip bounds 저장.
        if (clipBounds != null) {
            // clipBounds is inherited from LayerInfo; when it is null, no ClipBounds element is
            // written.
            buf.append("<ClipBounds minx=").append(XMLUtil.cvt(clipBounds.minx));
            buf.append(" miny=").append(XMLUtil.cvt(clipBounds.miny));
            buf.append(" maxx=").append(XMLUtil.cvt(clipBounds.maxx));
            buf.append(" maxy=").append(XMLUtil.cvt(clipBounds.maxy));
            buf.append("/>");
        }
        buf.append("</Layer>");
        return buf.toString();
    }
}
