/*
 * Immutable price-point record built from the price table; the price is in yuan and is compared
 * with the per-purchase caps for minors.
 */
package rentebex.data;

/**
 * 计费点：名称、描述与价格（元）
 */
public class ProductData {
	private final String name;
	private final String desc;
	private final float price;

	public ProductData(String name, String desc, float price) {
		this.name = name;
		this.desc = desc;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public float getPrice() {
		return price;
	}
}
