package calnovan.view;

import java.awt.Graphics2D;

/** 지도 화면 상에 그려지는 추가 객체 클래스
 */
public abstract class AddOnShape
{
	private String typeName = "AddOnShape";
	private String name = null;
	/**
	 * Shapes start hidden, and subclass close-button hit tests report no hit while hidden.
	 */
	private boolean visible = false;

	public AddOnShape(){}
	public AddOnShape( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}
	public void setName( String name )
	{
		this.name = name;
	}

	public String getTypeName()
	{
		return this.typeName;
	}
	public void setTypeName( String name )
	{
		this.typeName = name;
	}

	public boolean isVisible()
	{
		return this.visible;
	}
	public void setVisible( boolean flag )
	{
		this.visible = flag;
	}

	public abstract void draw( MapView mapView , Graphics2D graphics );

	public boolean isCloseButton( MapView mapView , int x , int y )
	{
		return false;
	}

	/**  AddOnShape 를 더 이상 사용하지 않을 경우 제거하기 위해서 참조되는 객체에 대한 참조 객체를 제거
	 */
	public void destroy()
	{
		this.name = null;
	}

	/**
	 * Two shapes are equal when their names match ignoring case. This shape's name must therefore
	 * be non-null, which no longer holds after destroy.
	 */
	public boolean equals( Object obj )
	{
		if( obj == null ) return false;
		AddOnShape addOnShape = (AddOnShape) obj;
		if( this.name.equalsIgnoreCase( addOnShape.getName() ) ) return true;
		return false;
	}

	/**
	 * The base form has no XML. The measurement subclasses override this to persist themselves.
	 */
	public String toXML()
	{
		return null;
	}
}

//end of AddOnShape.java
