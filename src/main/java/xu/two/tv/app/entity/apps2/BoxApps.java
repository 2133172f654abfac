/*
 * Models one application entry as a Parcelable bean with a single download URL, several name
 * fields, an id, an int type and a separate String appType, plus transient download state, a
 * Status and an Actions value. Its parcel layout differs from Apps: the two enum ordinals come
 * right after versionCode and the download fields follow them, so the two layouts are not
 * interchangeable. writeToParcel, the Parcel constructor and readFromParcel must stay in the same
 * order, with -1 written for a null enum.
 */
package xu.two.tv.app.entity.apps2;

import android.os.Parcel;
import android.os.Parcelable;

public class BoxApps implements Parcelable {

    private String imgUrl;
    private String nameKo;
    private String downloadUrl;
    private String name;
    private int id;
    private String nameEn;
    private String packageName;
    /**
     * The int type and the String appType are kept and parcelled independently; nothing here
     * converts or checks one against the other.
     */
    private int type;
    private String versionName;
    private String nameJa;
    private int versionCode;

    //app状态
    private Status mStatus = Status.Default;

    /**
     * A separate type from Apps.Status with the same constants, so values can't be assigned across
     * without mapping by name or ordinal; ordinals are what get parcelled.
     */
    public enum Status {
        Default,
        StartDownload,
        Downloading,
        DownloadFail,
        DownloadComplete,
        StartInstall,
        InstallFail,
        InstallComplete
    }

    private boolean isDownloading;
    private int downloadProgress;

    // 解析json 文件中 第几页的 数据
    private int pageIndex;

    // 当前的index
    private int listIndex;

    private String appType;

    /**
     * No default, so it is null until setActions runs and is parcelled as -1 meanwhile.
     */
    private BoxApps.Actions mActions;

    public BoxApps.Actions getActions() {
        return mActions;
    }

    public void setActions(BoxApps.Actions actions) {
        mActions = actions;
    }

    public BoxApps.Status getStatus() {
        return mStatus;
    }

    public void setStatus(BoxApps.Status status) {
        mStatus = status;
    }

    public enum Actions {
        //安装
        install,
        //重新安装
        reinstall,
        //卸载
        uninstall
    }

    /**
     * Leaves every field at its Java default except mStatus, which starts as Default.
     */
    public BoxApps() {

    }

    /**
     * Reads the 18 values in the order writeToParcel writes them; a mismatch shifts all later
     * reads.
     */
    protected BoxApps(Parcel in) {
        imgUrl = in.readString();
        nameKo = in.readString();
        downloadUrl = in.readString();
        name = in.readString();
        id = in.readInt();
        nameEn = in.readString();
        packageName = in.readString();
        type = in.readInt();
        versionName = in.readString();
        nameJa = in.readString();
        versionCode = in.readInt();
        int tmpMActions = in.readInt();
        // -1 restores null; 0 to 2 index the Actions constants, e.g. 1 gives reinstall; anything
        // else throws ArrayIndexOutOfBoundsException.
        mActions = tmpMActions == -1 ? null : BoxApps.Actions.values()[tmpMActions];
        int tmpMStatus = in.readInt();
        // Status decodes the same way over 0 to 7, e.g. 2 gives Downloading.
        mStatus = tmpMStatus == -1 ? null : BoxApps.Status.values()[tmpMStatus];
        // Any nonzero byte reads as true.
        isDownloading = in.readByte() != 0;
        downloadProgress = in.readInt();
        pageIndex = in.readInt();
        listIndex = in.readInt();
        appType = in.readString();
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setNameKo(String nameKo) {
        this.nameKo = nameKo;
    }

    public String getNameKo() {
        return nameKo;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setNameJa(String nameJa) {
        this.nameJa = nameJa;
    }

    public String getNameJa() {
        return nameJa;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Looked up by name by the framework when unparcelling, so it must remain public, static and
     * called CREATOR.
     */
    public static final Creator<BoxApps> CREATOR = new Creator<BoxApps>() {
        @Override
        public BoxApps createFromParcel(Parcel source) {
            return new BoxApps(source);
        }

        @Override
        public BoxApps[] newArray(int size) {
            return new BoxApps[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(nameKo);
        dest.writeString(downloadUrl);
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeString(nameEn);
        dest.writeString(packageName);
        dest.writeInt(type);
        dest.writeString(versionName);
        dest.writeString(nameJa);
        dest.writeInt(versionCode);
        // Enums go as ordinals, or -1 when null, before the download state rather than at the end
        // as in Apps.
        dest.writeInt(mActions == null ? -1 : mActions.ordinal());
        dest.writeInt(mStatus == null ? -1 : mStatus.ordinal());
        dest.writeByte((byte) (isDownloading ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeInt(downloadProgress);
        dest.writeInt(pageIndex);
        dest.writeInt(listIndex);
        dest.writeString(appType);
    }

    /**
     * Fills this existing instance with the same decoding as the Parcel constructor, replacing
     * every field; the parcel must be positioned at the start of data from writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.imgUrl = source.readString();
        this.nameKo = source.readString();
        this.downloadUrl = source.readString();
        this.name = source.readString();
        this.id = source.readInt();
        this.nameEn = source.readString();
        this.packageName = source.readString();
        this.type = source.readInt();
        this.versionName = source.readString();
        this.nameJa = source.readString();
        this.versionCode = source.readInt();
        int tmpMActions = source.readInt();
        // The short names Actions and Status resolve to this class's own enums, the same ones the
        // constructor names as BoxApps.Actions and BoxApps.Status.
        this.mActions = tmpMActions == -1 ? null : Actions.values()[tmpMActions];
        int tmpMStatus = source.readInt();
        this.mStatus = tmpMStatus == -1 ? null : Status.values()[tmpMStatus];
        this.isDownloading = source.readByte() != 0;
        this.downloadProgress = source.readInt();
        this.pageIndex = source.readInt();
        this.listIndex = source.readInt();
        this.appType = source.readString();


    }

}
