package calnovan.io;

import calnovan.utils.XMLUtil;

import java.util.ArrayList;

/**
 * Table Row DELETE request.
 */
public class ReqDelete extends Request
{
	private String targetName = null;
	private String clause = null;

	private ArrayList setters = new ArrayList<>();

	/**
	 * 생성자.
	 */
	public ReqDelete(){
	}

	/**
	 * 생성자.
	 * @param nodeName
	 */
	public ReqDelete(String nodeName){
		this.init(nodeName);
	}

	/**
	 * 요청 초기화.
	 */
	@Override
	public void init(String nodeName){
		super.init(nodeName, DELETE);
	}


	/** Target Table Name (Table Remove)
	 * @param name target Table Name
	 */	
	public void setTargetName(String name){
		this.targetName = name;
	}

	/** 삭제할 대상 Table Name (Table Remove)
	 * @return 
	 */
	public String getTargetName(){
		return this.targetName;
	}


	/** DeleteDB Clause 설정
	 * @param c
	 */
	public void setClause(String c){
		this.clause = c;
	}

	/** DeleteDB Clause 반환.
	 * @return 
	 */
	public String getClause(){
		return this.clause;
	}

	/** Add Delete/UPDATE  Setter
	 * @param col  컬럼(값)
	 */
	public void addSetter(XColumn col){	
		setters.add(col);
	}

	/** 저장된 값 갯수
	 * @return 
	 */
	public int getNumSetter(){
		return this.setters.size();
	}

	/** 지정된 값 반환
	 * @param idx index
	 */
	public XColumn getSetter(int idx)
	{
		return (XColumn)setters.get(idx);
	}

	@Override
	protected String asXML()
	{
		int i = 0;
		StringBuilder buff = new StringBuilder(4000);

		buff.append("<delete>");

		buff.append("<target>").append(this.targetName).append("</target>");

		if(this.clause != null && this.clause.length() > 1) {
			buff.append("<conditions>");
			buff.append("<clause>");
			buff.append("<![CDATA["+this.clause+"]]>");
			buff.append("</clause>");

			XColumn col = null;
			for(i=0; i<setters.size(); i++) {

				col = (XColumn)setters.get(i);

				buff.append("<setter");
				buff.append(" value=").append(XMLUtil.cvt(col.getValue()));
				buff.append(" type = '").append(col.getType()).append("'");
				buff.append("/>");
			}

			buff.append("</conditions>");
		}

		buff.append("</delete>");

		return buff.toString();
	}

	@Override
	public void reset(){
		super.reset();
		this.targetName = null;
		this.clause = null;

		if(setters != null){
			setters.clear();
		}
	}

	@Override
	public void cleanUp(){
		this.reset();
		this.setters = null;
	}
}
