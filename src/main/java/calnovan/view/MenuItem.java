package calnovan.view;

/**
 * description : MenuItem with a name and a command.
 */
public class MenuItem {
	private String name = "";
	private String command = "";

	/**
	 * Fields keep what is passed, including null; toString then gives e.g.
	 * MenuItem[name=Zoom,cmd=zoomIn].
	 */
	public MenuItem(String name, String command) {
		this.name = name;
		this.command = command;
	}

  /** method toString()
   *
   */
  @Override
  public String toString(){
    StringBuilder buf = new StringBuilder(50);
		buf.append("MenuItem[name=").append(name).append(",cmd=").append(command).append("]");
		return buf.toString();
  }//end toString...

	public String getCommand() {
		return command;
	}

	public String getName() {
		return name;
	}
}//end class...
