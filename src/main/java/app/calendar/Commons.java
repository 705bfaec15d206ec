package app.calendar;

public class Commons {

	/**
	 * Returns the index of the "dd" field in the format split by the separator, or -1 if there is
	 * none.
	 */
	public static int get_day_position(String date_format, String date_separator){
		int day_position = -1;
		String [] format_parts = date_format.split(date_separator);
		for(int i=0; i<format_parts.length; i++){
			if(format_parts[i].equalsIgnoreCase("dd")){
				day_position = i;
				break;
			}
		}
		return day_position;
	}
}
