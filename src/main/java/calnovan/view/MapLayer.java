package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.utils.LiteList;

import java.awt.Graphics2D;

/** class: MapLayer
 *  지도 layer를 render한다...
 *
 *  @see OffScreen
 *
 */
public abstract class MapLayer{
	protected LayerInfo layerInfo;

	protected boolean drawLayer;

	protected MapView mapView;

	protected String[] searchedValue;
	protected String[] selectedValue;

  /** constructor..
   *
   */
  public MapLayer(MapView mapView, LayerInfo layerInfo){
  	this.drawLayer = true;

		this.searchedValue = null;
		this.selectedValue = null;

  	this.mapView = mapView;
  	this.layerInfo = layerInfo;
  }//end constructor...

  protected abstract void initLayer();

  public abstract boolean isLoadComplete();

  /**
   * These defaults return false, null or zero; layers that support themes, selection, size or
   * search override them.
   */
  public boolean isExistTheme(String theme){return false;}

  public abstract void load();

  public abstract void interrupt();

  /** set ScaleCtrl
   *
   * @param sc ScaleCtrl object.
   */
  public abstract void setScaleCtrl(ScaleCtrl sc);

  /** selected
   *
   * @param scr_x SCREEN x포지션.
   * @param scr_y SCREEN y 포지션.
   * @param tolerance 허용치.
   */
  public XGeometry selected(double scr_x, double scr_y, double tolerance){
    return null;
  }

  /**
   * @param key 키 컬럼이름.
   * @return 선택된 feature..or null
   */
  public XGeometry selected(String key, String value){
    return null;
  }

  /**
   * @return 전체 feature 사이즈...
   */
  public int size(){return 0;}

  /**
   * @param column 컬럼이름.
   * @param value 검색 값.
   * @return 검색된 feature..or null
   */
  public XGeometry[] find(String column, String[] value){
    return null;
  }

  /** get Layer info.
   *
   * @return LayerInfo.
   */
  public LayerInfo getLayerInfo(){ return this.layerInfo;}

  /**
   * Changing the info always re-runs initLayer.
   */
  public void setLayerInfo(LayerInfo layerInfo){
    this.layerInfo = layerInfo;
    initLayer();
  }

	/** reset render option.
	 *
	 */
	public abstract void resetRenderOption();

  public abstract boolean renderLayer(OffScreen offScreen);

  public abstract boolean printLayer(Graphics2D g);

  public abstract void renderLabel(Graphics2D g, LiteList collisitionList);

  public abstract void render(Graphics2D g, XGeometry geom);

  /**
   * The argument is a LayerInfo, not a layer; the higher z index sorts first, e.g. z 5 before z 2.
   */
  public int compareTo(Object obj){
    if(layerInfo.getZIndex() > ((LayerInfo)obj).getZIndex()) return -1;
    if(layerInfo.getZIndex() < ((LayerInfo)obj).getZIndex()) return 1;
    return 0;
  }//end compareTo...

  public boolean canDrawLayer(){
		return this.drawLayer;
	}

  /**
   * Calling this again does nothing more, but afterwards getLayerInfo returns null and compareTo
   * fails.
   */
  public void destroy(){
    if(this.layerInfo != null){
      this.layerInfo.clear();
			this.layerInfo = null;
		}

		this.searchedValue = null;
		this.selectedValue = null;
	}//end destory...
  
  public void setSearchedValue(String[] searchedValue){
  	this.searchedValue = searchedValue;
  }
  
  public void clearSearchedValue(){
  	this.searchedValue = null;
  }
  
  public void setSelectedValue(String[] selectedValue){
  	this.selectedValue = selectedValue;
  }
  
  public void clearSelectedValue(){
  	this.selectedValue = null;
  }
  
}//end class...
