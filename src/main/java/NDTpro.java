public class NDTpro extends Thread{

	public static boolean dungLai;
	public static long thoigian1 = 0;
	public static long thoigian2 = 0;
	public static long thoigian3 = 0;
	public static int viTriCuy = 0;
	public static int viTriCux = 0;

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
		return (long)Math.sqrt((X0-X)*(X0-X)+(Y0-Y)*(Y0-Y));
	}
	static double khoangcach(int X0, int Y0, int X, int Y) {
		return Math.sqrt((X0-X)*(X0-X)+(Y0-Y)*(Y0-Y));
	}
	public long thoiGianChoAutoNhat = System.currentTimeMillis();


	public void autoNhat() {
		MapItem item = null;
		long thoiGianHienTai = System.currentTimeMillis();
		if(thoiGianHienTai - thoiGianChoAutoNhat <=700) {
			return;
		}
		for(int i = 0 ; i < WorldScreen.items.size(); i++) {
			item = (MapItem)WorldScreen.items.elementAt(i);
			if(item != null) {
				if(khoangcach(GameCharacter.getLocalPlayer().posX, GameCharacter.getLocalPlayer().posY, item.x, item.y) <= ViewDistance.pickRange) {
					int savedX = GameCharacter.getLocalPlayer().posX;
					int savedY = GameCharacter.getLocalPlayer().posY;
					GameCharacter.getLocalPlayer().posX = item.x;
					GameCharacter.getLocalPlayer().posY = item.y;
					ActionHandler.getInstance().sendPosition();
					ActionHandler.getInstance().sendPickup(item.id);
					GameCharacter.getLocalPlayer().posX = item.x-5;
					GameCharacter.getLocalPlayer().posY = item.y;
					ActionHandler.getInstance().sendPosition();
					ActionHandler.getInstance().sendPickup(item.id);
					GameCharacter.getLocalPlayer().posX = savedX;
					GameCharacter.getLocalPlayer().posY = savedY;
					ActionHandler.getInstance().sendPosition();
					thoiGianChoAutoNhat = thoiGianHienTai;
					WorldScreen.items.removeElement(item);
					i--;
				}
			}
		}
	}
	@Override
	public void run() {
		while (!dungLai) {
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
		TileState type = null;
		if(daDongBang) {
			return;
		}
		daDongBang = true;
		for (int i = 0; i < Monster.monsterTypes.length; i++) {
            type = Monster.monsterTypes[i];
            if (type != null) {
            	type.moveType = 0;
            	type.speed = 0;
            	type.range = 0;
            	type.skillId = 0;
            }
        }
	}
}
