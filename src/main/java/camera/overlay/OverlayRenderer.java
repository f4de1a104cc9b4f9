/*
 * Declares an overlay renderer typed by its style data T: it takes that style data, a data source
 * and real-time data through setters, draws onto an Android Canvas, and has a release call.
 */
package camera.overlay;

import android.graphics.Canvas;

import lib.core.app.base.widget.overlay.style.model.StyleData;
import lib.core.app.modules.camera.overlay.data.DataSource;
import lib.core.app.modules.camera.overlay.data.RealTimeData;

/**
 * Overlay 渲染接口.
 */
public interface OverlayRenderer<T extends StyleData> {

	/**
	 * 设置元数据
	 */
	void setStyleData(T styleData);
	/**
	 * 获取元数据.
	 */
	T getStyleData();
	/**
	 * 绘制Overlay.
	 * @param canvas 画布
	 */
	void draw(Canvas canvas);
	/**
	 * 设置数据源
	 */
	void setDataSource(DataSource source);

	/**
	 * 设置实时数据
	 */
	void setRealTimeData(RealTimeData rData);

	void release();
}
