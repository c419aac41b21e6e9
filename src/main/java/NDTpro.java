public class NDTpro extends Thread{

	public static boolean dungLai;
	public static long thoigian1 = 0;
	public static long thoigian2 = 0;
	public static long thoigian3 = 0;
	public static int viTriCuy = (byte) 0;
	public static int viTriCux = (byte) 0;

	public static boolean dangAnTron = false;
	public static boolean dangDungDoi = false;
	public static long thoiGianDungDoi = 0;
	long thoigiantancong2, thoigiantancong1;
	long thoiGianChoiChuyenCho;

	static boolean daKhoiTaoViTri = false;
	static int viTriHienTai = 0;

	public static long thoiGianChoHS = 0;
	public static boolean dangChoHS = false;

	public static long thoiGianDoiQuai = 0;
	public static boolean batDauDoiQuai = false;

	public boolean hoatDong = false;

	public static boolean dangChoDuocBuf = false;
	public static long thoiGianChoDuocBuf = 0;

	public static long thoiGianDanhQuai = 0;
	public static int hPQuai = 0;
	public static long thoiGianChoBuf = 0;
	public static boolean vuaNhanBuf = false;

	public static long thoiGianChoBuf1 = 0;
	public static boolean vuaNhanBuf1 = false;

	public static long thoiGianChoMP = 0;
	public static boolean dangChoBuf = false;
	
	public static int viTriCuNhanVatChu = 0;

	public static long thoiGianTuAn = 0;
	public static boolean daDongBang = false;
	

	public boolean tienToi = true;
	public int thuTuTienToi = 0;
	public long thoiGianChuyenViTri = System.currentTimeMillis();
	public static int soNhanTienLui = 1;
	boolean dangchuyenlodo = true;
	public long khoangCach(int X0, int Y0, int X, int Y) {
		long kc = 0;
		kc = (long)Math.sqrt((X0-X)*(X0-X)+(Y0-Y)*(Y0-Y));
		return kc;
	}
	static double khoangcach(int X0, int Y0, int X, int Y) {
		double kc = 0;
		kc = Math.sqrt((X0-X)*(X0-X)+(Y0-Y)*(Y0-Y));
		return kc;
	}
	public long thoiGianChoAutoNhat = System.currentTimeMillis();


	public void autoNhat() {
		MapItem temp = null;
		long thoiGianHienTai = System.currentTimeMillis();
		if(thoiGianHienTai - thoiGianChoAutoNhat <=700) {
			return;
		}
		for(int i = 0 ; i < (int)WorldScreen.items.size(); i++) {
			temp = (MapItem)WorldScreen.items.elementAt(i);
			if(temp != null) {
				if(khoangcach(GameCharacter.getLocalPlayer().posX, GameCharacter.getLocalPlayer().posY, temp.x, temp.y) <= ViewDistance.pickRange) {
					int worldX = GameCharacter.getLocalPlayer().posX;
					int worldY = GameCharacter.getLocalPlayer().posY;
					GameCharacter.getLocalPlayer().posX = temp.x;
					GameCharacter.getLocalPlayer().posY = temp.y;
					ActionHandler.getInstance().sendPosition();
					ActionHandler.getInstance().sendPickup(temp.id);
					GameCharacter.getLocalPlayer().posX = temp.x-5;
					GameCharacter.getLocalPlayer().posY = temp.y;
					ActionHandler.getInstance().sendPosition();
					ActionHandler.getInstance().sendPickup(temp.id);
					GameCharacter.getLocalPlayer().posX = worldX;
					GameCharacter.getLocalPlayer().posY = worldY;
					ActionHandler.getInstance().sendPosition();
					thoiGianChoAutoNhat = thoiGianHienTai;
					WorldScreen.items.removeElement(temp);
					i--;
				}
			}
		}
	}
	@Override
	public void run() {
		while (true && !dungLai) {
			try {
				if (GameCharacter.getLocalPlayer().maxMp > 0){
					dongBang();
					autoNhat();
					if(System.currentTimeMillis() - thoiGianTuAn > 30*60*1000) {
						thoiGianTuAn = System.currentTimeMillis();
					}
				}
				else{
					thoiGianDanhQuai = System.currentTimeMillis();
				}
				if(GameCharacter.getLocalPlayer().maxMp <=0) {
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			} catch (Exception e) {
			}
		}
		super.run();
		
	}
	public void dongBang(){
		TileState temp = null;
		if(daDongBang) {
			return;
		}
		daDongBang = true;
		for (int i = 0; i < Monster.monsterTypes.length; i++) {
            temp = Monster.monsterTypes[i];
            if (temp != null) {
            	temp.moveType = 0;
            	temp.speed = 0;
            	temp.range = 0;
            	temp.skillId = 0;
            }
        }
	}
}
