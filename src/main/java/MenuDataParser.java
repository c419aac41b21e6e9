/*
 * Turns comma-separated entry lines into display text in parsedText, tagging each entry by its
 * type and appending a label, a formatted amount and a last field; the other fields only get empty
 * defaults here.
 */
import java.util.Vector;

public final class MenuDataParser
{
    public String name;
    public int quantity;
    public int width;
    public int height;
    public int posX;
    public int posY;
    public int level;
    public int price;
    public int cost;
    public String iconPath;
    public String hint;
    public String parsedText;
    public String extraText;
    public int slot;
    public int maxSlots;
    public MenuOption options[];

    public MenuDataParser(){
        name = "";
        iconPath = "";
        hint = "";
        parsedText = "";
        extraText = "";

        new Vector();
    }

    public final void parseLines(String params){
        String lines[]=MiscUtil.splitString(params, "\n");
        // Reset first, so each call replaces earlier results instead of adding to them.
        parsedText = "";

        try{
            for(int i=0;i<lines.length;i++){
                lines[i]=lines[i].trim();
                if(lines[i].equals(""))
                    continue;
                try{
                    // Only this line is dropped if its type is missing or not a number, or if
                    // types 0 to 5 lack a fourth field. Example: "Apple,1,1500,3" becomes
                    // "c1Apple", then entryLabels[2], the formatted 1500, entryLabels[0] and "3",
                    // each after a space.
                    String parts[]=MiscUtil.splitString(lines[i], ",");
                    int type=Integer.parseInt(parts[1]);
                    String line=parts[0];
                    // Types 1, 3 and 4 share tag c1 and types 2 and 5 share c2; types 0 and 4 put
                    // no space before their label, and any other type keeps the bare name with no
                    // tag.
                    if(type==0){
                        line="c0"+line;
                        line+=Strings.entryLabels[1]+" "+MiscUtil.formatThousands(parts[2])+" "+Strings.entryLabels[0]+" "+parts[3];
                    }else if(type==1){
                        line="c1"+line;
                        line+=" "+Strings.entryLabels[2]+" "+MiscUtil.formatThousands(parts[2])+" "+Strings.entryLabels[0]+" "+parts[3];
                    }else if(type==2){
                        line="c2"+line;
                        line+=" "+Strings.entryLabels[3]+" "+MiscUtil.formatThousands(parts[2])+" "+Strings.entryLabels[0]+" "+parts[3];
                    }else if(type==3){
                        line="c1"+line;
                        line+=" "+Strings.entryLabels[4]+" "+MiscUtil.formatThousands(parts[2])+" "+Strings.entryLabels[0]+" "+parts[3];
                    }else if(type==4){
                        line="c1"+line;
                        line+=Strings.entryLabels[5]+" "+MiscUtil.formatThousands(parts[2])+" "+Strings.entryLabels[0]+" "+parts[3];
                    }else if(type==5){
                        line="c2"+line;
                        line+=" "+Strings.entryLabels[6]+" "+MiscUtil.formatThousands(parts[2])+" "+Strings.entryLabels[0]+" "+parts[3];
                    }

                    parsedText+=line+"\n";
                }catch(Exception _ex){
                    //malformed lines are skipped
                }
            }
        }catch(Exception _ex){ }
    }
}
