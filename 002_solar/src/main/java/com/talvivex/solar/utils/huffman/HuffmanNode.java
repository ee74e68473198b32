/*
 * A node of a Huffman tree. Leaves carry a character in obj and its weight in power; merged nodes
 * have a null obj and the summed weight of their children. compareTo orders by power and then by
 * character code, counting a null obj as -1, so a merged node sorts before a leaf of equal weight.
 * mergeNode puts the lower-ordered node on the left, and equals and hashCode keep object identity.
 */
package com.talvivex.solar.utils.huffman;

public final class HuffmanNode implements HuffmanConstants, Comparable<HuffmanNode>{
	
	protected int power;
	protected HuffmanNode left;
	protected HuffmanNode right;
	protected Character obj;
	
	public static HuffmanNode mergeNode(HuffmanNode node1, HuffmanNode node2){
		HuffmanNode node = new HuffmanNode();
		
		node.power = node1.power + node2.power;
		// 权值较小的放在左边,较大的放在右边
		if(node1.compareTo(node2) <= 0){
			node.left = node1;
			node.right = node2;
		}else{
			node.left = node2;
			node.right = node1;
		}
		return node;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("value:").append(obj).append(" power:").append(power);
		sb.append(" left:").append(left == null?"null":"exist");
		sb.append(" right:").append(right == null?"null":"exist");
		
		return sb.toString();
	}

	@Override
	public int compareTo(HuffmanNode o) {
		int result = 0;
		if(this.power == o.power){
			result = this.compareObj(o);
		}else if(this.power > o.power){
			result = 1;
		}else{
			result = -1;
		}
		return result;
	}
	
	private int compareObj(HuffmanNode o){
		int result = 0;
		// Characters compare by their code, so '9' (57) comes before 'a' (97).
		int c1 = (this.obj == null)?-1:this.obj;
		int c2 = (o.obj == null)?-1:o.obj;
		if(c1 == c2){
			result = 0;
		}else if(c1 > c2){
			result = 1;
		}else{
			result = -1;
		}
		return result;
	}

}
